"""Stand-in for the forum server: a small working forum over XML-RPC, standard library only.

It loads forum_data.json beside it at start and keeps every change in memory. The session is a
cookie; login is a sign-in stand-in that signs in any user the data names, with no password.
Text that users write travels as base64, times as dateTime. It also serves the avatar images
in avatars/ that its icon URLs name.

    python3 stubs/forum_server.py [PORT]    (default 8765; 0 takes a free port)

Prints "listening on PORT" once it serves."""
import json
import os
import secrets
import sys
from datetime import datetime, timedelta
from xmlrpc.client import Binary
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

HERE = os.path.dirname(os.path.abspath(__file__))


def b(text):
    return Binary(text.encode('utf-8'))


def text(value):
    return value.data.decode('utf-8') if isinstance(value, Binary) else value


def refuse(message):
    return {'result': False, 'result_text': message}


def expand(records, now):
    """A record with "copies": n stands for n records, its id and the "#" in its texts numbered 1 to n."""
    out = []
    for r in records:
        n = r.get('copies')
        for i in range(1, (n or 1) + 1):
            c = {k: v.replace('#', str(i)) if isinstance(v, str) and n else v for k, v in r.items()}
            c['id'] = r['id'] + (str(i) if n else '')
            c['time'] = now - timedelta(hours=r.get('hours', 0) + (i if n else 0))
            out.append(c)
    return out


class Forum:
    def __init__(self, data):
        now = datetime.now().replace(microsecond=0)
        self.config = data['config']
        self.users = {u['id']: u for u in data['users']}
        self.forums = data['forums']
        self.topics = expand(data['topics'], now)
        self.conversations = expand(data['conversations'], now)
        self.subscribed = {u: set(v) for u, v in data['subscribed_topics'].items()}
        self.subscribed_forums = {u: set(v) for u, v in data['subscribed_forums'].items()}
        self.read = {u: set(v) for u, v in data['read'].items()}
        self.sessions = {}
        self.sid = None
        self.host = ''

    # helpers (not callable over XML-RPC)
    def _uid(self):
        return self.sessions.get(self.sid)

    def _user(self, name, uid):
        for u in self.users.values():
            if u['id'] == uid or u['name'] == name:
                return u
        return None

    def _icon(self, user):
        return 'http://%s/avatars/%s' % (self.host, user['icon']) if user.get('icon') else ''

    def _topic(self, t):
        author = self.users[t['author']]
        out = {'forum_id': t['forum'], 'topic_id': t['id'], 'topic_title': b(t['title']),
               'topic_author_name': b(author['name']), 'reply_number': t.get('replies', 0),
               'view_number': t.get('views', 0), 'like_count': t.get('likes', 0), 'post_time': t['time'],
               'short_content': b(t.get('content', '')), 'icon_url': self._icon(author),
               'is_subscribed': t['id'] in self.subscribed.get(self._uid(), ()),
               'is_closed': t.get('closed', False), 'is_deleted': t.get('deleted', False),
               'new_post': t['id'] not in self.read.get(self._uid(), ()), 'can_reply': not t.get('closed', False)}
        if t.get('replies'):
            out['last_reply_time'] = t['time']
        if author.get('display'):
            out['topic_author_display_name'] = b(author['display'])
        return out

    def _forum(self, f):
        uid = self._uid()
        return {'forum_id': f['id'], 'forum_name': b(f['name']), 'parent_id': f['parent'],
                'sub_only': f.get('sub_only', False),
                'new_post': any(t['forum'] == f['id'] and t['id'] not in self.read.get(uid, ()) for t in self.topics)}

    def _list(self, match, start=0, last=None):
        found = sorted((t for t in self.topics if match(t)), key=lambda t: t['time'], reverse=True)
        last = len(found) if last is None else last + 1
        return {'result': True, 'total_topic_num': len(found), 'topics': [self._topic(t) for t in found[start:last]]}

    # the protocol
    def get_config(self):
        return dict(self.config)

    def get_forum(self):
        return [self._forum(f) for f in self.forums]

    def login(self, user_name):
        user = self._user(text(user_name), None)
        if user is None:
            return refuse('Unknown user name')
        self.sessions[self.sid] = user['id']
        return {'result': True, 'user_id': user['id'], 'username': b(user['name'])}

    def get_user_info(self):
        uid = self._uid()
        if uid is None:
            return refuse('Not signed in')
        return {'result': True, 'user_id': uid, 'username': b(self.users[uid]['name'])}

    def get_topic(self, forum_id, start, last, mode):
        kind = {'TOP': 'pinned', 'ANN': 'announcement'}.get(mode)
        return self._list(lambda t: t['forum'] == forum_id and (t.get(kind) if kind else
                          not (t.get('pinned') or t.get('announcement'))), start, last)

    def get_subscribed_topic(self, start, last):
        return self._list(lambda t: t['id'] in self.subscribed.get(self._uid(), ()), start, last)

    def get_subscribed_forum(self):
        return {'result': True, 'forums': [self._forum(f) for f in self.forums
                                           if f['id'] in self.subscribed_forums.get(self._uid(), ())]}

    def get_participated_topic(self, user_name, start, last, user_id):
        user = self._user(text(user_name), user_id)
        if user is None:
            return refuse('Unknown user')
        return self._list(lambda t: user['id'] == t['author'] or user['id'] in t.get('posters', ()), start, last)

    def get_unread_topic(self, start, last):
        return self._list(lambda t: not t.get('deleted') and t['id'] not in self.read.get(self._uid(), ()),
                          start, last)

    def get_latest_topic(self, start, last):
        return self._list(lambda t: not t.get('deleted'), start, last)

    def get_user_topic(self, user_name, user_id):
        user = self._user(text(user_name), user_id)
        if user is None:
            return refuse('Unknown user')
        return self._list(lambda t: t['author'] == user['id'])

    def get_user_reply_post(self, user_name, user_id):
        user = self._user(text(user_name), user_id)
        if user is None:
            return refuse('Unknown user')
        return self._list(lambda t: user['id'] in t.get('posters', ()))

    def search_topic(self, query, start, last):
        if self._uid() is None and not self.config['guest_search']:
            return refuse('Please sign in to search')
        q = text(query).lower()
        return self._list(lambda t: q in t['title'].lower() or q in t.get('content', '').lower(), start, last)

    def subscribe_topic(self, topic_id):
        if self._uid() is None:
            return refuse('Please sign in to subscribe')
        self.subscribed.setdefault(self._uid(), set()).add(topic_id)
        return {'result': True}

    def unsubscribe_topic(self, topic_id):
        if self._uid() is None:
            return refuse('Please sign in to subscribe')
        self.subscribed.get(self._uid(), set()).discard(topic_id)
        return {'result': True}

    def new_topic(self, forum_id, subject, body):
        uid = self._uid()
        if uid is None:
            return refuse('Please sign in to post')
        forum = next((f for f in self.forums if f['id'] == forum_id), None)
        if forum is None or forum.get('sub_only'):
            return refuse('No topics can be posted here')
        topic = {'id': 'new%d' % len(self.topics), 'forum': forum_id, 'title': text(subject), 'author': uid,
                 'content': text(body), 'time': datetime.now().replace(microsecond=0)}
        self.topics.append(topic)
        self.read.setdefault(uid, set()).add(topic['id'])
        return {'result': True, 'topic_id': topic['id']}

    def get_conversations(self, start, last):
        uid = self._uid()
        if uid is None:
            return refuse('Please sign in to read your conversations')
        found = sorted((c for c in self.conversations if uid in c['participants']),
                       key=lambda c: c['time'], reverse=True)
        return {'result': True, 'conversation_count': len(found), 'list': [
            {'conv_id': c['id'], 'conv_subject': b(c['subject']), 'author_id': c['author'],
             'last_conv_time': c['time'],
             'participants': {p: {'username': b(self.users[p]['name']), 'icon_url': self._icon(self.users[p])}
                              for p in c['participants']}} for c in found[start:last + 1]]}

    def new_conversation(self, user_names, subject, body):
        uid = self._uid()
        if uid is None:
            return refuse('Please sign in to send a conversation')
        users = [self._user(text(n), None) for n in user_names]
        if None in users:
            return refuse('Unknown user name')
        self.conversations.append({'id': 'new%d' % len(self.conversations), 'subject': text(subject),
                                   'author': uid, 'participants': [uid] + [u['id'] for u in users],
                                   'body': text(body), 'time': datetime.now().replace(microsecond=0)})
        return {'result': True}


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ('/',)
    new_sid = None

    def do_POST(self):
        cookie = self.headers.get('Cookie', '')
        sid = cookie.split('sid=', 1)[1].split(';')[0] if 'sid=' in cookie else None
        if sid is None:
            sid = self.new_sid = secrets.token_hex(8)
        self.server.forum.sid = sid
        self.server.forum.host = self.headers.get('Host', '')
        super().do_POST()

    def end_headers(self):
        if self.new_sid:
            self.send_header('Set-Cookie', 'sid=%s; Path=/' % self.new_sid)
        super().end_headers()

    def do_GET(self):
        path = os.path.join(HERE, 'avatars', os.path.basename(self.path))
        if not self.path.startswith('/avatars/') or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            data = f.read()
        self.send_response(200)
        self.send_header('Content-Type', 'image/png')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    with open(os.path.join(HERE, 'forum_data.json'), encoding='utf-8') as f:
        forum = Forum(json.load(f))
    server = SimpleXMLRPCServer(('127.0.0.1', port), requestHandler=Handler, logRequests=False)
    server.forum = forum
    server.register_instance(forum)
    print('listening on %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
